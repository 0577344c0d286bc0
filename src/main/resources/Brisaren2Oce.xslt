<?xml version="1.0" encoding="UTF-8"?>
<!--
  Used by the docworks publish resource: rewrites the XML ticket of a published document (a JadePublishDocumentInfo
  marshalled by Castor) into the job ticket the print room reads beside the document.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="xml" indent="yes" encoding="UTF-8"/>

	<xsl:template match="/jade-publish-document-info">
		<JobTicket>
			<Document file="{current-file-name}" type="{document-type}" pages="{@number-of-pages}"/>
			<Title><xsl:value-of select="document-title"/></Title>
			<Owner id="{owner-id}" email="{owner-email}"><xsl:value-of select="owner-name"/></Owner>
			<Copies><xsl:value-of select="@copies"/></Copies>
			<Sides>
				<xsl:choose>
					<xsl:when test="@duplex = 'true'">two-sided</xsl:when>
					<xsl:otherwise>one-sided</xsl:otherwise>
				</xsl:choose>
			</Sides>
			<Finishing stapling="{@fastening}" drilling="{@drilling}"/>
			<Delivery><xsl:value-of select="delivery-date-formatted"/></Delivery>
			<Properties>
				<xsl:for-each select="document-properties">
					<Property name="{key}"><xsl:value-of select="value"/></Property>
				</xsl:for-each>
			</Properties>
		</JobTicket>
	</xsl:template>
</xsl:stylesheet>
