/*
 * Declares a resolver that expands requested document types, client groups and clients into a
 * CompleteSet. The CompleteSet holds each category as a deduplicated string set that callers fill
 * through the add methods and read back as arrays.
 */
package com.zallador.broker.deployer;

import com.zallador.broker.deployer.exception.DeployerException;

import java.util.HashSet;
import java.util.Set;

public interface IDependencyResolver
{
  public CompleteSet createCompleteSet(String[] documentTypes, String[] clientGroups, String[] clients) throws DeployerException;

  public static class CompleteSet
  {
    /**
     * HashSet drops repeated names and keeps no insertion order, so the returned arrays come in no
     * fixed order.
     */
    private Set<String> _documentTypes = new HashSet<String>();
    private Set<String> _clientGroups = new HashSet<String>();
    private Set<String> _clients = new HashSet<String>();

    public void addToDocumentTypes(String documentType)
    {
      _documentTypes.add(documentType);
    }

    public void addToClientGroups(String clientGroup)
    {
      _clientGroups.add(clientGroup);
    }

    public void addToClients(String client)
    {
      _clients.add(client);
    }

    public String[] getDocumentTypes()
    {
      String[] documentTypes = null;
      // An empty set gives null rather than a zero-length array, so callers must check for null.
      if (_documentTypes.size() > 0)
      {
        documentTypes = _documentTypes.toArray(new String[_documentTypes.size()]);
      }
      return documentTypes;
    }

    public String[] getClientGroups()
    {
      String[] clientGroups = null;
      if (_clientGroups.size() > 0)
      {
        clientGroups = _clientGroups.toArray(new String[_clientGroups.size()]);
      }
      return clientGroups;
    }

    public String[] getClients()
    {
      String[] clients = null;
      if (_clients.size() > 0)
      {
        clients = _clients.toArray(new String[_clients.size()]);
      }
      return clients;
    }
  }
}
