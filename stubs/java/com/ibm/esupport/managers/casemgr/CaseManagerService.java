/*
 * Stand-in for the host workbench's case manager, which is not available here (see README).
 * Only the members the viewer calls; cases are kept on disk under the folder named by the
 * system property com.ibm.esupport.managers.caseDirectory.
 */
package com.ibm.esupport.managers.casemgr;

import com.ibm.esupport.managers.artifact.IArtifact;
import com.ibm.esupport.managers.artifact.IArtifactContainer;
import com.ibm.esupport.managers.casemgr.impl.Case;
import com.ibm.esupport.managers.casemgr.impl.CaseArtifact;
import com.ibm.esupport.managers.casemgr.impl.CaseFolder;
import com.ibm.esupport.managers.casemgr.impl.Note;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;
import java.util.zip.CRC32;

/**
 * Each case is the folder named after it, holding the case itself (case.ser) and the copies of its
 * files (files/FOLDER/FILE).
 */
public class CaseManagerService implements ICaseManagerService
{
	private static final String CASE_FILE = "case.ser";
	private static final String FILES = "files";
	private static CaseManagerService service;
	/** Cases read from disk, by name, so that every caller works on the same case object. */
	private final Map cases = new HashMap();

	public static synchronized ICaseManagerService getCaseManagerService()
	{
		if (service == null)
		{
			service = new CaseManagerService();
		}
		return service;
	}

	private static File caseFolder(String name) throws CaseException
	{
		checkName(name);
		return new File(CaseManagerHelper.getCaseRootDirectory(), name);
	}

	/** A case or folder name is one plain path segment. */
	private static void checkName(String name) throws CaseException
	{
		if (name == null || name.length() == 0 || !name.equals(new File(name).getName()) || name.equals(".") || name.equals(".."))
		{
			throw new CaseException("Invalid name [" + name + "]");
		}
	}

	public synchronized ICase createNewCase(String name) throws CaseException
	{
		if (getCase(name) != null)
		{
			throw new CaseException("Case [" + name + "] already exists");
		}
		Case aCase = new Case(name);
		saveCase(aCase);
		cases.put(name, aCase);
		return aCase;
	}

	public synchronized void saveCase(ICase aCase)
	{
		Case theCase = (Case) aCase;
		theCase.setLastModified(new Date());
		try
		{
			File folder = caseFolder(theCase.getDisplayName());
			folder.mkdirs();
			try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(folder, CASE_FILE))))
			{
				out.writeObject(theCase);
			}
		}
		catch (IOException | CaseException e)
		{
			throw new UncheckedIOException(new IOException("Unable to save case [" + theCase.getDisplayName() + "]", e));
		}
	}

	public synchronized ICase getCase(String name) throws CaseException
	{
		File file = new File(caseFolder(name), CASE_FILE);
		if (!file.isFile())
		{
			cases.remove(name);
			return null;
		}
		Case aCase = (Case) cases.get(name);
		if (aCase == null)
		{
			aCase = read(file);
			cases.put(name, aCase);
		}
		return aCase;
	}

	/** Reads a case and points its artifacts at their copies beside it. */
	private static Case read(File file) throws CaseException
	{
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file)))
		{
			Case aCase = (Case) in.readObject();
			for (Iterator folders = aCase.getFolders().iterator(); folders.hasNext();)
			{
				IFolder folder = (IFolder) folders.next();
				for (Iterator it = folder.getArtifacts().iterator(); it.hasNext();)
				{
					CaseArtifact artifact = (CaseArtifact) it.next();
					artifact.setLocalFile(artifactFile(aCase.getDisplayName(), folder.getDisplayName(), artifact.getDisplayName()));
				}
			}
			return aCase;
		}
		catch (IOException | ClassNotFoundException e)
		{
			throw new CaseException("Unable to read case [" + file + "]: " + e);
		}
	}

	private static File artifactFile(String caseName, String folderName, String fileName) throws CaseException
	{
		return new File(new File(new File(caseFolder(caseName), FILES), folderName), fileName);
	}

	public synchronized List listCases()
	{
		List list = new ArrayList();
		File[] folders = new File(CaseManagerHelper.getCaseRootDirectory()).listFiles();
		if (folders != null)
		{
			Arrays.sort(folders);
			for (int i = 0; i < folders.length; i++)
			{
				try
				{
					ICase aCase = getCase(folders[i].getName());
					if (aCase != null)
					{
						list.add(aCase);
					}
				}
				catch (CaseException e)
				{
					System.err.println(e.getMessage());
				}
			}
		}
		return list;
	}

	public synchronized void deleteCase(String name) throws CaseException
	{
		File folder = caseFolder(name);
		cases.remove(name);
		if (!folder.isDirectory())
		{
			throw new CaseException("No case [" + name + "]");
		}
		deleteTree(folder);
	}

	private static void deleteTree(File folder) throws CaseException
	{
		if (!folder.exists())
		{
			return;
		}
		try (Stream<Path> paths = Files.walk(folder.toPath()))
		{
			paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
		}
		catch (IOException e)
		{
			throw new CaseException("Unable to delete [" + folder + "]: " + e);
		}
	}

	public synchronized INote createNewNote(ICase aCase, String title, String text) throws CaseException
	{
		if (aCase == null)
		{
			throw new CaseException("No case for the note");
		}
		Note note = new Note(UUID.randomUUID().toString(), title, text);
		aCase.getNotes().add(note);
		return note;
	}

	synchronized Note findNote(String id)
	{
		for (Iterator it = listCases().iterator(); it.hasNext();)
		{
			for (Iterator notes = ((ICase) it.next()).getNotes().iterator(); notes.hasNext();)
			{
				Note note = (Note) notes.next();
				if (note.getID().equals(id))
				{
					return note;
				}
			}
		}
		return null;
	}

	public synchronized void deleteCaseItem(INote note) throws CaseException
	{
		for (Iterator it = listCases().iterator(); it.hasNext();)
		{
			ICase aCase = (ICase) it.next();
			if (aCase.getNotes().remove(note))
			{
				saveCase(aCase);
				return;
			}
		}
		throw new CaseException("No case holds note [" + note.getID() + "]");
	}

	public synchronized IFolder createNewFolder(String name, ICase aCase) throws CaseException
	{
		checkName(name);
		IFolder folder = aCase.getFolder(name);
		if (folder == null)
		{
			folder = new CaseFolder(aCase.getDisplayName(), name);
			aCase.getFolders().add(folder);
		}
		return folder;
	}

	/** Copies the artifact's file into the case and adds it to the folder. */
	public synchronized void associateArtifact(IArtifact artifact, IFolder folder) throws CaseException
	{
		CaseArtifact caseArtifact = (CaseArtifact) artifact;
		CaseFolder caseFolder = (CaseFolder) folder;
		File source = caseArtifact.getLocalFile();
		File copy = artifactFile(caseFolder.getCaseName(), caseFolder.getDisplayName(), caseArtifact.getDisplayName());
		CRC32 checksum = new CRC32();
		try
		{
			copy.getParentFile().mkdirs();
			Files.copy(source.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
			checksum.update(Files.readAllBytes(copy.toPath()));
		}
		catch (IOException e)
		{
			throw new CaseException("Unable to add [" + source + "]: " + e);
		}
		caseArtifact.getProperties().setProperty("case.artifact.source", source.getAbsolutePath());
		caseArtifact.getProperties().setProperty("case.artifact.error", "");
		caseArtifact.getProperties().setProperty("case.artifact.checksum", Long.toString(checksum.getValue()));
		caseArtifact.setLocalFile(copy);
		caseArtifact.setParent(caseFolder);
		folder.getArtifacts().remove(CaseManagerHelper.getArtifactFromContainer(caseArtifact.getDisplayName(), folder));
		folder.getArtifacts().add(caseArtifact);
	}

	public synchronized void delete(IArtifact artifact, IArtifactContainer container) throws CaseException
	{
		if (!container.getArtifacts().remove(artifact))
		{
			throw new CaseException("No artifact [" + artifact.getDisplayName() + "] in its folder");
		}
		artifact.getLocalFile().delete();
	}

	public synchronized void deleteCaseItem(String caseName, String folderName) throws CaseException
	{
		ICase aCase = getCase(caseName);
		IFolder folder = (aCase == null) ? null : aCase.getFolder(folderName);
		if (folder == null)
		{
			throw new CaseException("No folder [" + folderName + "] in case [" + caseName + "]");
		}
		aCase.getFolders().remove(folder);
		deleteTree(new File(new File(caseFolder(caseName), FILES), folderName));
	}

	/** Writes the case folder (the case and its files) into the jar, under the case's name. */
	public synchronized void exportCase(ICase aCase, File jarFile) throws CaseException
	{
		saveCase(aCase);
		Path folder = caseFolder(aCase.getDisplayName()).toPath();
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jarFile)); Stream<Path> paths = Files.walk(folder))
		{
			for (Iterator it = paths.filter(Files::isRegularFile).iterator(); it.hasNext();)
			{
				Path path = (Path) it.next();
				out.putNextEntry(new JarEntry(aCase.getDisplayName() + "/" + folder.relativize(path).toString().replace(File.separatorChar, '/')));
				Files.copy(path, out);
				out.closeEntry();
			}
		}
		catch (IOException e)
		{
			throw new CaseException("Unable to export case [" + aCase.getDisplayName() + "]: " + e);
		}
	}

	/** Restores every case folder the jar holds and returns the cases. */
	public synchronized List importCases(File jarFile) throws CaseException
	{
		Set names = new LinkedHashSet();
		try (JarFile jar = new JarFile(jarFile))
		{
			for (Enumeration entries = jar.entries(); entries.hasMoreElements();)
			{
				JarEntry entry = (JarEntry) entries.nextElement();
				String[] parts = entry.getName().split("/", 2);
				if (entry.isDirectory() || parts.length < 2)
				{
					continue;
				}
				File folder = caseFolder(parts[0]);
				File target = new File(folder, parts[1]);
				if (!target.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator))
				{
					throw new CaseException("Entry [" + entry.getName() + "] is outside its case");
				}
				target.getParentFile().mkdirs();
				try (InputStream in = jar.getInputStream(entry))
				{
					Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
				if (CASE_FILE.equals(parts[1]))
				{
					names.add(parts[0]);
				}
			}
		}
		catch (IOException e)
		{
			throw new CaseException("Unable to import [" + jarFile + "]: " + e);
		}
		List imported = new ArrayList();
		for (Iterator it = names.iterator(); it.hasNext();)
		{
			String name = (String) it.next();
			cases.remove(name);
			imported.add(getCase(name));
		}
		return imported;
	}
}
