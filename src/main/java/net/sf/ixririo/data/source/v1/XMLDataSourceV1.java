/*
 * Parses a version 1 XML document into SourceData by handing it, with a fresh SourceInfos wrapped
 * in infos, to XMLDataSourceV1Parser. The infos filled during parsing are attached to the returned
 * SourceData alongside the data.
 */
package net.sf.ixririo.data.source.v1;

import net.sf.ixririo.data.DataSource;
import net.sf.ixririo.data.DataSourceException;
import net.sf.ixririo.data.SourceData;
import net.sf.ixririo.data.SourceInfos;
import net.sf.ixririo.data.SourceParseContext;
import net.sf.ixririo.data.impl.ParseDataSourceInfosImpl;
import net.sf.ixririo.data.impl.ParseDataSourceResult;

import org.dom4j.Document;

/**
 * XMLDataSourceV1
 *
 */
public class XMLDataSourceV1 implements DataSource<SourceData>
{
    private Document _document;

    public XMLDataSourceV1(Document doc) {
        _document = doc;
    }
    
    @Override
    public SourceData parse(SourceParseContext parseContext)
            throws DataSourceException
    {
        SourceInfos sourceInfos = new SourceInfos();
        ParseDataSourceInfosImpl infos = new ParseDataSourceInfosImpl(sourceInfos);
        XMLDataSourceV1Parser parser = new XMLDataSourceV1Parser(_document);
        ParseDataSourceResult result = parser.parse(parseContext, infos);
        
        SourceData sourceData = new SourceData();
        // The data is the only part of the parse result copied into the returned SourceData.
        sourceData.setData(result.getData());
        sourceData.setSourceInfos(sourceInfos);
        return sourceData;
    }
}
