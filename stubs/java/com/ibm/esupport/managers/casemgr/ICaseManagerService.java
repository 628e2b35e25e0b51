/*
 * Stand-in for the host workbench's case manager, which is not available here (see README).
 * Only the members the viewer calls; cases are kept on disk under the folder named by the
 * system property com.ibm.esupport.managers.caseDirectory.
 */
package com.ibm.esupport.managers.casemgr;

import com.ibm.esupport.managers.artifact.IArtifact;
import com.ibm.esupport.managers.artifact.IArtifactContainer;

import java.io.File;
import java.util.List;

public interface ICaseManagerService
{
	ICase createNewCase(String name) throws CaseException;

	void saveCase(ICase aCase);

	ICase getCase(String name) throws CaseException;

	List listCases();

	void deleteCase(String name) throws CaseException;

	INote createNewNote(ICase aCase, String title, String text) throws CaseException;

	void deleteCaseItem(INote note) throws CaseException;

	IFolder createNewFolder(String name, ICase aCase) throws CaseException;

	void associateArtifact(IArtifact artifact, IFolder folder) throws CaseException;

	void delete(IArtifact artifact, IArtifactContainer container) throws CaseException;

	void deleteCaseItem(String caseName, String folderName) throws CaseException;

	void exportCase(ICase aCase, File jarFile) throws CaseException;

	List importCases(File jarFile) throws CaseException;
}
