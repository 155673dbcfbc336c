package com.telteria.client.utilities.encoding;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The one ObjectMapper shared by the whole process.
 */
public class JsonMapper {

    /**
     * Made once at class load. Every caller shares it, so a configuration change reaches every
     * user.
     */
    private static final ObjectMapper INSTANCE = new ObjectMapper();

    public static ObjectMapper getInstance() {
        return INSTANCE;
    }
}
