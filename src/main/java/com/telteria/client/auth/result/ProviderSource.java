package com.telteria.client.auth.result;

import java.util.List;

/**
 * Supplies the list of provider IDs.
 */
public interface ProviderSource {
    List<String> getProviderIds();
}
