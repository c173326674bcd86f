<?xml version="1.0" encoding="UTF-8"?>
<!-- Derives extra metas from a job's metadata file (MetadataFile/doc/meta[@name]). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" indent="yes"/>
  <xsl:template match="/MetadataFile">
    <MetadataFile>
      <doc>
        <meta name="summary">
          <xsl:value-of select="concat(doc/meta[@name='title'], ' (', doc/meta[@name='mimetype'], ')')"/>
        </meta>
        <meta name="metaCount"><xsl:value-of select="count(doc/meta)"/></meta>
      </doc>
    </MetadataFile>
  </xsl:template>
</xsl:stylesheet>
