/*
 * Keeps a persistent dictionary that gives each broker asset a numbered .adl file under
 * outputFolder/Broker. A constructor creates that folder and its files.txt if they are missing,
 * then loads the stored mappings into a Properties map. getFileName and getFile look up a number
 * or allocate the next one, getAssetNames lists the stored names of one type, and close writes the
 * map back to disk. Keys come from formKey: a type prefix plus the asset name, or the bare type
 * string for broker and server. Newly allocated numbers survive only if close is called. Each
 * instance method except the constructors synchronizes on the instance.
 */
package com.zallador.broker.deployer.util;

import com.zallador.broker.deployer.ACDLResources;
import com.zallador.broker.deployer.AssetType;
import com.zallador.broker.deployer.exception.DeployerRuntimeException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class FilesUtil
{

    /**
     * This file lives in the Broker subfolder, not directly in the output folder.
     */
    public static final String DICTIONARY_FILE_NAME = "files.txt";
    public static final String SERVER = AssetType.SERVER.getType();
    public static final String BROKER = AssetType.BROKER.getType();
    /**
     * Each prefix ends in ':', so the asset name starts right after it, and getAssetNames strips
     * exactly the prefix length.
     */
    public static final String DOCUMENTTYPE_PREFIX = AssetType.EVENTTYPE.getType() + ":";
    public static final String CLIENT_PREFIX = AssetType.CLIENT.getType() + ":";
    public static final String CLIENTGROUP_PREFIX = AssetType.CLIENTGROUP.getType() + ":";

    public static final String BROKER_CONST = "Broker";
    private File _mappingFile;
    private Properties _filesMap;
    /**
     * Set by close even when the write fails. After that, getFileName and a second close throw.
     */
    private boolean _closed;

    private String _outputBrokerFolder;

    private String _outputFolder = null;

    /**
     * mkdirs also creates outputFolder when it is missing. A newly created empty mapping file
     * loads as an empty map, so numbering starts at 1. Any failure to create or read the file is
     * wrapped in DeployerRuntimeException.
     */
    public FilesUtil(String outputFolder) throws DeployerRuntimeException
    {
        _mappingFile = null;
        _filesMap = new Properties();
        _closed = false;

        FileInputStream propIS = null;
        _outputFolder = outputFolder;
        _outputBrokerFolder = outputFolder + File.separator + "Broker";
        File outputBrokerFolderFile = new File(_outputBrokerFolder);

        if (!outputBrokerFolderFile.exists())
        {
            // mkdirs returns false when the folder could not be created, and construction stops at
            // that point.
            boolean result = outputBrokerFolderFile.mkdirs();
            if (!result)
            {
                throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_FOLDER_CREATION_FAILED, _outputBrokerFolder);
            }
        }
        _mappingFile = new File(outputBrokerFolderFile, DICTIONARY_FILE_NAME);
        try
        {
            if (!_mappingFile.exists())
            {
                _mappingFile.createNewFile();
            }
            propIS = new FileInputStream(_mappingFile);
            _filesMap.load(propIS);
        }
        catch (Exception e)
        {
            throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_FILE_MAPPING_EXCEPTION, e);
        }
        finally
        {
            if (propIS != null)
            {
                try
                {
                    propIS.close();
                }
                catch (IOException e)
                {
                    // A failed close is only printed. The mappings that were already loaded stay
                    // in use.
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Follows the same steps as the String constructor. Concatenating the File uses its toString,
     * which is its path.
     */
    public FilesUtil(File outputFolder) throws DeployerRuntimeException
    {
        _mappingFile = null;
        _filesMap = new Properties();
        _closed = false;

        FileInputStream propIS = null;
        _outputFolder = outputFolder.getPath();
        _outputBrokerFolder = outputFolder + File.separator + "Broker";
        File outputBrokerFolderFile = new File(_outputBrokerFolder);

        if (!outputBrokerFolderFile.exists())
        {
            boolean result = outputBrokerFolderFile.mkdirs();
            if (!result)
            {
                throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_FOLDER_CREATION_FAILED, _outputBrokerFolder);
            }
        }
        _mappingFile = new File(outputBrokerFolderFile, DICTIONARY_FILE_NAME);
        try
        {
            if (!_mappingFile.exists())
            {
                _mappingFile.createNewFile();
            }
            propIS = new FileInputStream(_mappingFile);
            _filesMap.load(propIS);
        }
        catch (Exception e)
        {
            throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_FILE_MAPPING_EXCEPTION, e);
        }
        finally
        {
            if (propIS != null)
            {
                try
                {
                    propIS.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Returns the stored number plus .adl, or allocates a new one. Numbers stay unique only while
     * the stored values are exactly 1 to size, which holds when every entry was created here.
     */
    public synchronized String getFileName(AssetType type, String assetName) throws DeployerRuntimeException
    {
        if (_closed)
        {
            throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_FILE_MAPPING_UTIL_ALREADY_CLOSED);
        }
        String fileName = null;
        String key = formKey(type, assetName);
        if (_filesMap.containsKey(key))
        {
            String value = (String) _filesMap.get(key);
            fileName = value + DeployerConstants.ADL;
        }
        else
        {
            // The next number is the map size plus one. For example, with keys mapped to 1, 2 and
            // 3, a new asset gets 4 and the name 4.adl.
            int fileCounter = _filesMap.size();
            fileCounter++;
            // The new entry exists only in memory until close stores it.
            _filesMap.put(key, String.valueOf(fileCounter));
            fileName = fileCounter + DeployerConstants.ADL;
        }

        return fileName;
    }

    /**
     * Looks up without allocating: an unknown asset yields null. Unlike getFileName, it does not
     * check _closed.
     */
    public synchronized String getFileNameOnly(AssetType type, String assetName)
            throws DeployerRuntimeException
    {
        String fileName = null;
        String key = formKey(type, assetName);
        if (_filesMap.containsKey(key))
        {
            String value = (String) _filesMap.get(key);
            fileName = value + DeployerConstants.ADL;
        }
        return fileName;
    }

    /**
     * Joins the Broker folder with the mapped name. Through getFileName this allocates a number
     * for an unknown asset as a side effect.
     */
    public synchronized File getFile(AssetType type, String assetName)
            throws DeployerRuntimeException
    {
        return new File(_outputBrokerFolder, getFileName(type, assetName));
    }

    /**
     * Scans every key and collects the names of the requested type into a new list, so later map
     * changes do not affect the returned iterator. The order follows the Properties key set, not
     * the file numbers.
     */
    public synchronized Iterator<String> getAssetNames(AssetType type)
    {
        List<String> assetNames = new ArrayList<String>();

        Set<Object> keys = _filesMap.keySet();
        Iterator keysIter = keys.iterator();

        while (keysIter.hasNext())
        {
            String key = (String)keysIter.next();
            if (type == AssetType.EVENTTYPE)
            {
                if (key.startsWith(DOCUMENTTYPE_PREFIX))
                {
                    assetNames.add(key.substring(DOCUMENTTYPE_PREFIX.length()));
                }
                continue;
            }

            if (type == AssetType.CLIENTGROUP)
            {
                if (key.startsWith(CLIENTGROUP_PREFIX))
                {
                    assetNames.add(key.substring(CLIENTGROUP_PREFIX.length()));
                }
                continue;
            }

            if (type == AssetType.CLIENT)
            {
                if (key.startsWith(CLIENT_PREFIX))
                {
                    assetNames.add(key.substring(CLIENT_PREFIX.length()));
                }
                continue;
            }

            if (type == AssetType.BROKER)
            {
                // Broker and server keys carry no asset name, so the type string itself is
                // returned when the key is present.
                if (key.equals(BROKER))
                {
                    assetNames.add(AssetType.BROKER.getType());
                }
                continue;
            }

            // Reached for every type other than the four checked above, so any such type reports
            // only the server entry.
            if (key.equals(SERVER))
            {
                assetNames.add(AssetType.SERVER.getType());
            }
        }

        return assetNames.iterator();
    }

    /**
     * Overwrites files.txt with every mapping and the header "Do not modify". Calling it a second
     * time throws.
     */
    public synchronized void close()
            throws DeployerRuntimeException
    {
        if (_closed)
        {
            throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_FILE_MAPPING_UTIL_ALREADY_CLOSED);
        }
        try (FileOutputStream fos = new FileOutputStream(_mappingFile))
        {
            _filesMap.store(fos, "Do not modify");
        }
        catch (IOException e)
        {
            throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_FILE_MAPPING_EXCEPTION, e);
        }
        finally
        {
            _closed = true;
        }
    }

    /**
     * Builds the dictionary key, for example the client type string, then ':', then the name.
     * Broker and server keys ignore assetName, so the map holds at most one of each.
     */
    public static String formKey(AssetType assetType, String assetName) throws DeployerRuntimeException
    {
        String key = null;
        switch (assetType)
        {

        case CLIENTGROUP:
            key = CLIENTGROUP_PREFIX + assetName;
            break;

        case CLIENT:
            key = CLIENT_PREFIX + assetName;
            break;

        case EVENTTYPE:
            key = DOCUMENTTYPE_PREFIX + assetName;
            break;

        case BROKER:
            {
                key = BROKER;
                break;
            }

        case SERVER:
            {
                key = SERVER;
                break;
            }

        default:
            // key is still null at this point, so that null is what the exception receives.
            throw new DeployerRuntimeException(ACDLResources.ACDL, ACDLResources.ERROR_INVALID_ASSETTYPE, key);
        }
        return key;
    }
}
