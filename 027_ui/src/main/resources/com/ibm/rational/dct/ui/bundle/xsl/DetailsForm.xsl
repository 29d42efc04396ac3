<?xml version="1.0" encoding="UTF-8"?>
<!-- A details form (report/queryInfo, report/records/record/field, records nested for tables and
     groups) as an HTML page: one section per tab page, one table row per field. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8" indent="yes"/>

  <xsl:template match="/report">
    <html>
      <head><title><xsl:value-of select="queryInfo/@recordType"/>&#160;<xsl:value-of select="queryInfo/@name"/></title></head>
      <body>
        <h1><xsl:value-of select="queryInfo/@recordType"/>&#160;<xsl:value-of select="queryInfo/@name"/></h1>
        <xsl:apply-templates select="records/record"/>
      </body>
    </html>
  </xsl:template>

  <xsl:template match="record">
    <h2><xsl:value-of select="@name"/></h2>
    <table border="1">
      <xsl:apply-templates select="field|record|records"/>
    </table>
  </xsl:template>

  <xsl:template match="field">
    <tr><th align="left"><xsl:value-of select="@name"/></th><td><xsl:value-of select="."/></td></tr>
  </xsl:template>

  <xsl:template match="record/record">
    <tr><th align="left"><xsl:value-of select="@name"/></th><td><table><xsl:apply-templates select="field|record|records"/></table></td></tr>
  </xsl:template>

  <xsl:template match="records">
    <tr><td colspan="2">
      <table border="1">
        <tr><xsl:for-each select="record[1]/field"><th><xsl:value-of select="@name"/></th></xsl:for-each></tr>
        <xsl:for-each select="record">
          <tr><xsl:for-each select="field"><td><xsl:value-of select="."/></td></xsl:for-each></tr>
        </xsl:for-each>
      </table>
    </td></tr>
  </xsl:template>
</xsl:stylesheet>
