<?xml version="1.0" encoding="UTF-8"?>
<!-- Turns a page of the older form (page with title, content and next) into HTML, each next page
     a selectable choice as in box_main_content_gdml2.xsl. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="xml" omit-xml-declaration="yes"/>

	<xsl:template match="/page">
		<div class="page">
			<h2><xsl:apply-templates select="title/node()"/></h2>
			<xsl:apply-templates select="content/node()"/>
			<xsl:for-each select="next">
				<xsl:variable name="n" select="position() + 1"/>
				<div id="choice-{$n}" class="choice_unselected"><input type="radio" name="choice" id="choice-radio-{$n}" value="{@page}" onclick="displayAsSelected(this, {$n})"/><label for="choice-radio-{$n}" class="choice_title" id="choice-title-{$n}"><xsl:apply-templates select="node()"/></label></div>
				<div id="choice-body-{$n}"></div>
			</xsl:for-each>
		</div>
	</xsl:template>

	<xsl:template match="@*|node()">
		<xsl:copy><xsl:apply-templates select="@*|node()"/></xsl:copy>
	</xsl:template>
</xsl:stylesheet>
