<?xml version="1.0" encoding="UTF-8"?>
<!-- Turns a guided page (gdmlstep) into HTML: its title, its text, and one selectable choice per
     next page. uicontrol elements are copied unchanged; ContentProcessor.postProcess replaces them. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="xml" omit-xml-declaration="yes"/>

	<xsl:template match="/gdmlstep">
		<div class="page">
			<h2><xsl:apply-templates select="title/node()"/></h2>
			<xsl:apply-templates select="text/node()"/>
			<xsl:for-each select="choice">
				<xsl:variable name="n" select="position() + 1"/>
				<div id="choice-{$n}" class="choice_unselected"><input type="radio" name="choice" id="choice-radio-{$n}" value="{@page}" onclick="displayAsSelected(this, {$n})"/><label for="choice-radio-{$n}" class="choice_title" id="choice-title-{$n}"><xsl:apply-templates select="title/node()"/></label></div>
				<div id="choice-body-{$n}"><xsl:apply-templates select="body/node()"/></div>
			</xsl:for-each>
		</div>
	</xsl:template>

	<xsl:template match="@*|node()">
		<xsl:copy><xsl:apply-templates select="@*|node()"/></xsl:copy>
	</xsl:template>
</xsl:stylesheet>
