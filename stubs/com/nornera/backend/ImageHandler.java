// Part of the replacement for the NorneRa backend (see NorneRaServer): serves the image files in images/ beside it,
// "images/<file name>", as the plain GETs of the image URLs the backend hands out (no credentials); an unknown file
// gets 404.
package com.nornera.backend;

import java.io.File;
import java.nio.file.Files;

public class ImageHandler extends Endpoint {

    @Override
    public String getPath() {
        return "images/";
    }

    @Override
    public boolean needsCredentials() {
        return false;
    }

    @Override
    public Reply answer(NorneRaServer server, NorneRaServer.Record request) throws Exception {
        File file = new File(new File(NorneRaServer.DATA_DIR, "images"), new File(request.path).getName());
        if (!file.isFile()) {
            return Reply.error(404, "No image " + request.path);
        }
        return Reply.ok(file.getName().endsWith(".png") ? "image/png" : "application/octet-stream",
                Files.readAllBytes(file.toPath()));
    }
}
