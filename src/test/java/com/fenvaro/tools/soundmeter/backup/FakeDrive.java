/*
 * Keeps Drive files in memory and answers the Drive client's HTTP requests from that state, so
 * backup code can run against it without a network. Each request is checked in a fixed order: the
 * bearer token first (401), then the refused path substrings (500), then the upload and method
 * routes. A resumable upload takes two requests: the metadata request creates or updates a file
 * and answers a Location on the upload host, and the following request to that Location stores the
 * bytes under the file's id. Metadata lives in files and bytes in contents, both keyed by id, and
 * tests can read both directly.
 */
package com.fenvaro.tools.soundmeter.backup;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.LowLevelHttpRequest;
import com.google.api.client.http.LowLevelHttpResponse;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.testing.http.MockHttpTransport;
import com.google.api.client.testing.http.MockLowLevelHttpRequest;
import com.google.api.client.testing.http.MockLowLevelHttpResponse;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * A Google Drive v3 in memory behind the Drive client's transport: files.list (name, mimeType, parent and trashed
 * clauses), create and update (metadata, or resumable media upload), get with alt=media and delete. Requests need
 * the bearer token; refused paths answer 500.
 */
public class FakeDrive extends MockHttpTransport {
    /**
     * Metadata by generated id; find and list scan every value, so lookups cost one pass over all
     * files.
     */
    final Map<String, File> files = new ConcurrentHashMap<>();
    /**
     * Uploaded bytes by file id, written only by the second request of a resumable upload.
     */
    final Map<String, byte[]> contents = new ConcurrentHashMap<>();
    /**
     * Substrings of a raw path that make a request fail with 500, e.g. adding "files" fails every
     * files call.
     */
    final List<String> refused = new ArrayList<>();
    private final String token;
    /**
     * Counter behind the ids; it only moves inside the synchronized newFile, so ids run id1, id2,
     * … without repeats.
     */
    private int ids;

    public FakeDrive(String token) {
        this.token = token;
    }

    /** The file at the path of names from the root, or null. */
    public File find(String... names) {
        // Top-level files carry "root" as parent because newFile defaults to it.
        String parent = "root";
        File found = null;
        for (String name : names) {
            found = null;
            // Trashed files also match, and with duplicate names under one parent the last one
            // seen wins.
            for (File file : files.values()) {
                if (file.getName().equals(name) && file.getParents().contains(parent)) {
                    found = file;
                }
            }
            if (found == null) {
                return null;
            }
            // The next name is looked for under the folder just found, e.g. find("A", "b") looks
            // for b under A's id.
            parent = found.getId();
        }
        return found;
    }

    @Override
    public LowLevelHttpRequest buildRequest(String method, String url) {
        return new MockLowLevelHttpRequest(url) {
            @Override
            public LowLevelHttpResponse execute() throws IOException {
                MockLowLevelHttpResponse response = new MockLowLevelHttpResponse();
                if (!("Bearer " + token).equals(getFirstHeaderValue("Authorization"))) {
                    return response.setStatusCode(401);
                }
                GenericUrl target = new GenericUrl(url);
                String path = target.getRawPath();
                if (refused.stream().anyMatch(path::contains)) {
                    return response.setStatusCode(500);
                }
                // The id is the last segment only when the path ends in /files/<id>, e.g.
                // /drive/v3/files/id3 gives "id3" and /drive/v3/files gives null.
                String id = path.matches(".*/files/[^/]+") ? path.substring(path.lastIndexOf('/') + 1) : null;
                // First upload step: the body is metadata JSON, so a new file is created without
                // an id and updated with one; the Location carries the id for the second step.
                if ("resumable".equals(target.getFirst("uploadType"))) {
                    File file = id == null ? newFile(body(this)) : update(id, body(this));
                    return response.addHeader("Location", "https://upload.test/" + file.getId());
                }
                // Second upload step: a path of "/id3" stores the body under "id3" and answers
                // that file's metadata.
                if (url.startsWith("https://upload.test/")) {
                    contents.put(path.substring(1), body(this));
                    return json(response, files.get(path.substring(1)));
                }
                switch (method) {
                    case "GET":
                        // Without an id a GET is files.list, filtered by the q parameter.
                        if (id == null) {
                            return json(response, new FileList().setFiles(list((String) target.getFirst("q"))));
                        }
                        // Any GET with an id answers the stored bytes, or an empty body when
                        // nothing was uploaded.
                        return response.setContent(contents.getOrDefault(id, new byte[0]));
                    case "POST":
                        return json(response, newFile(body(this)));
                    case "PATCH":
                        return json(response, update(id, body(this)));
                    case "DELETE":
                        files.remove(id);
                        return response.setStatusCode(204);
                    default:
                        return response.setStatusCode(405);
                }
            }
        };
    }

    /**
     * Parses the metadata JSON, then assigns the id and trashed=false; a file sent without parents
     * is placed under "root".
     */
    private synchronized File newFile(byte[] metadata) throws IOException {
        File file = GsonFactory.getDefaultInstance().fromString(new String(metadata, "UTF-8"), File.class);
        file.setId("id" + (++ids)).setTrashed(false);
        if (file.getParents() == null) {
            file.setParents(List.of("root"));
        }
        files.put(file.getId(), file);
        return file;
    }

    /**
     * Only name and description are applied; other fields in the metadata are ignored.
     */
    private File update(String id, byte[] metadata) throws IOException {
        File changes = GsonFactory.getDefaultInstance().fromString(new String(metadata, "UTF-8"), File.class);
        File file = files.get(id);
        if (changes.getName() != null) file.setName(changes.getName());
        if (changes.getDescription() != null) file.setDescription(changes.getDescription());
        return file;
    }

    /**
     * Splits q on " and " and keeps a file only if every clause holds, e.g. "name = 'Backups' and
     * 'root' in parents and trashed = false"; an empty q keeps every file.
     */
    private List<File> list(String q) {
        List<File> result = new ArrayList<>();
        for (File file : files.values()) {
            boolean matches = true;
            for (String clause : q.isEmpty() ? new String[0] : q.split(" and ")) {
                Matcher m = Pattern.compile("(name|mimeType) = '(.*)'|'(.*)' in parents|trashed = (\\w+)").matcher(clause);
                m.matches();
                if (m.group(1) != null) {
                    Object value = m.group(1).equals("name") ? file.getName() : file.getMimeType();
                    // Undoes the query's escaping of quotes and backslashes before comparing, so
                    // "it\'s" matches the name it's.
                    matches &= m.group(2).replace("\\'", "'").replace("\\\\", "\\").equals(value);
                } else if (m.group(3) != null) {
                    matches &= file.getParents().contains(m.group(3));
                } else {
                    // Compares against the trashed flag, which newFile always sets to false.
                    matches &= Boolean.valueOf(m.group(4)).equals(file.getTrashed());
                }
            }
            if (matches) {
                result.add(file);
            }
        }
        return result;
    }

    /**
     * Reads the request body; the client may gzip it, so a gzip Content-Encoding is inflated
     * before the body is parsed or stored.
     */
    private static byte[] body(MockLowLevelHttpRequest request) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (request.getStreamingContent() != null) {
            request.getStreamingContent().writeTo(out);
        }
        if (!"gzip".equals(request.getContentEncoding())) {
            return out.toByteArray();
        }
        return new GZIPInputStream(new ByteArrayInputStream(out.toByteArray())).readAllBytes();
    }

    /**
     * Serializes the answer with the same Gson factory that parses request metadata.
     */
    private static MockLowLevelHttpResponse json(MockLowLevelHttpResponse response, Object body) throws IOException {
        return response.setContentType("application/json").setContent(GsonFactory.getDefaultInstance().toString(body));
    }
}
