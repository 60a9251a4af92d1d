/*
 * Stand-in for the deployer host's ACDL library: reads and writes ACDL documents. The file format
 * is this stand-in's own: one JSON object per composite, written and read with Gson in UTF-8.
 */
package com.webmethods.deployer.common.acdl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class AcdlManager {

    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .serializeNulls()
            .disableHtmlEscaping()
            .create();

    /** Reads one composite from the stream. The stream is read to its end but not closed. */
    public AcdlCompositeAsset loadFromInputStream(InputStream in) throws AcdlException {
        AcdlCompositeAsset composite;
        try {
            Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            composite = GSON.fromJson(reader, AcdlCompositeAsset.class);
        } catch (JsonParseException e) {
            throw new AcdlException(e);
        }
        if (composite == null) {
            throw new AcdlException(new IOException("The ACDL document is empty"));
        }
        composite.normalize();
        return composite;
    }

    /** Writes the composite to the file, replacing its content. */
    public void saveToFile(String fileName, AcdlCompositeAsset composite) throws AcdlException {
        try (Writer writer = Files.newBufferedWriter(Paths.get(fileName), StandardCharsets.UTF_8)) {
            GSON.toJson(composite, writer);
            writer.write(System.lineSeparator());
        } catch (IOException | RuntimeException e) {
            throw new AcdlException(e);
        }
    }
}
