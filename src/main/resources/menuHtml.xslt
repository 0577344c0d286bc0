<?xml version="1.0" encoding="UTF-8"?>
<!--
  Renders a menu of FWMenuTransformation as HTML (FWMenuTag). Input:
  <document><context><actionContext value/><language value/><labelId key value/>* <openDelta nodeId/>*
  <activDelta nodeId/>* <param nodeId key value/>*</context><menu id><label/><nodes><node id [open] [active]>
  <label refId defaultValue><language iso/></label><action command><parameter name value/></action><nodes/></node>
  </nodes></menu></document>
  A node's state is its attribute (open="true", active="false") switched by a delta of the context. A parameter of
  the context (for the node, or for all nodes with nodeId="*") replaces the value of the action parameter of that name.
  The state becomes the class of the node (menuNode open|closed [inactive]); an inactive node has no link.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:output method="html" indent="yes"/>

    <xsl:variable name="context" select="/document/context"/>

    <xsl:template match="/document">
        <div class="menu" id="{menu/@id}">
            <div class="menuTitle"><xsl:call-template name="label"/></div>
            <xsl:apply-templates select="menu/nodes"/>
        </div>
    </xsl:template>

    <xsl:template name="label">
        <xsl:param name="label" select="menu/label|label"/>
        <xsl:variable name="lang" select="$context/language/@value"/>
        <xsl:choose>
            <xsl:when test="$label/@refId and $context/labelId[@key = $label/@refId]">
                <xsl:value-of select="$context/labelId[@key = $label/@refId]/@value"/>
            </xsl:when>
            <xsl:when test="$label/language[translate(@iso, 'ABCDEFGHIJKLMNOPQRSTUVWXYZ', 'abcdefghijklmnopqrstuvwxyz')
                    = translate($lang, 'ABCDEFGHIJKLMNOPQRSTUVWXYZ', 'abcdefghijklmnopqrstuvwxyz')]">
                <xsl:value-of select="normalize-space($label/language[translate(@iso, 'ABCDEFGHIJKLMNOPQRSTUVWXYZ',
                    'abcdefghijklmnopqrstuvwxyz') = translate($lang, 'ABCDEFGHIJKLMNOPQRSTUVWXYZ',
                    'abcdefghijklmnopqrstuvwxyz')])"/>
            </xsl:when>
            <xsl:otherwise><xsl:value-of select="$label/@defaultValue"/></xsl:otherwise>
        </xsl:choose>
    </xsl:template>

    <xsl:template match="nodes">
        <ul class="menuNodes">
            <xsl:apply-templates select="node"/>
        </ul>
    </xsl:template>

    <xsl:template match="node">
        <xsl:variable name="id" select="@id"/>
        <xsl:variable name="open" select="(@open = 'true') != boolean($context/openDelta[@nodeId = $id])"/>
        <xsl:variable name="active" select="not(@active = 'false') != boolean($context/activDelta[@nodeId = $id])"/>
        <li id="{$id}">
            <xsl:attribute name="class">
                <xsl:choose><xsl:when test="$open">menuNode open</xsl:when><xsl:otherwise>menuNode closed</xsl:otherwise></xsl:choose>
                <xsl:if test="not($active)"> inactive</xsl:if>
            </xsl:attribute>
            <xsl:choose>
                <xsl:when test="action and $active">
                    <a target="fr_main">
                        <xsl:attribute name="href">
                            <xsl:value-of select="$context/actionContext/@value"/>
                            <xsl:value-of select="action/@command"/>
                            <xsl:for-each select="action/parameter">
                                <xsl:variable name="name" select="@name"/>
                                <xsl:choose><xsl:when test="position() = 1">?</xsl:when><xsl:otherwise>&amp;</xsl:otherwise></xsl:choose>
                                <xsl:value-of select="$name"/>=<xsl:choose>
                                    <xsl:when test="$context/param[@key = $name and @nodeId = $id]">
                                        <xsl:value-of select="$context/param[@key = $name and @nodeId = $id]/@value"/>
                                    </xsl:when>
                                    <xsl:when test="$context/param[@key = $name and @nodeId = '*']">
                                        <xsl:value-of select="$context/param[@key = $name and @nodeId = '*']/@value"/>
                                    </xsl:when>
                                    <xsl:otherwise><xsl:value-of select="@value"/></xsl:otherwise>
                                </xsl:choose>
                            </xsl:for-each>
                        </xsl:attribute>
                        <xsl:call-template name="label"><xsl:with-param name="label" select="label"/></xsl:call-template>
                    </a>
                </xsl:when>
                <xsl:otherwise>
                    <span><xsl:call-template name="label"><xsl:with-param name="label" select="label"/></xsl:call-template></span>
                </xsl:otherwise>
            </xsl:choose>
            <xsl:apply-templates select="nodes"/>
        </li>
    </xsl:template>
</xsl:stylesheet>
