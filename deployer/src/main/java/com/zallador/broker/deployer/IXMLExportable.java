package com.zallador.broker.deployer;

import com.zallador.broker.deployer.exception.DeployerRuntimeException;
import com.zallador.broker.deployer.impl.XMLWriter;

/**
 * An object that can write itself as XML to an {@code XMLWriter}.
 * 
 */
public interface IXMLExportable
{
  /**
   * A short export for when no children are contained within the exported element.
   * 
   * @param writer the {@code XMLWriter} the data is written to.
   * @throws DeployerRuntimeException in case XML data could not be written correctly
   */
  public void export(XMLWriter writer) throws DeployerRuntimeException;

  /**
   * Writes an open tag. A subsequent call to this method will fail, because it implicitly also writes the opened tag.
   * 
   * @param writer the {@code XMLWriter} the data is written to.
   * @throws DeployerRuntimeException in case XML data could not be written correctly
   */
  public void exportBegin(XMLWriter writer) throws DeployerRuntimeException;

  /**
   * Writes the closing tag for the previously opened main tag. Together with {@link #exportBegin(XMLWriter)} calls to this method must be
   * balanced. Also if {@link #exportBegin(XMLWriter)} has not been called, this method must fail. See also
   * {@link #exportBegin(XMLWriter)}.
   * 
   * @param writer the {@code XMLWriter} the data is written to.
   * @throws DeployerRuntimeException in case XML data could not be written correctly
   */
  public void exportEnd(XMLWriter writer) throws DeployerRuntimeException;
}
