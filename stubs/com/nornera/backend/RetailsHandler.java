// Part of the replacement for the NorneRa backend (see NorneRaServer): the retail list. GET retails, sent with the
// maps credentials, answers retails.json: {"retails": [{"id", "name"}]}; RetailHandler serves each retail's data.
package com.nornera.backend;

import java.io.File;

public class RetailsHandler extends Endpoint {

    public static final File DATA_FILE = new File(NorneRaServer.DATA_DIR, "retails.json");

    @Override
    public String getPath() {
        return "retails";
    }

    @Override
    public Reply answer(NorneRaServer server, NorneRaServer.Record request) throws Exception {
        return CategoriesHandler.json(CategoriesHandler.readJson(DATA_FILE));
    }
}
