/*
 * Declares how a synced data tree takes local overwrites and merges keyed by write id,
 * acknowledges those writes, applies merges from the server, and adds or removes event
 * registrations per path.
 */
package com.telteria.client.core;

import com.telteria.client.core.view.DataEvent;
import com.telteria.client.core.view.EventRegistration;
import com.telteria.client.snapshot.Node;

import java.util.List;

/**
 * 树协调
 */
public interface SyncTree {

    void applyUserOverwrite(Path path, Node newData, long writeId);

    void applyUserMerge(Path path, CompoundWrite children, long writeId);

    /**
     * Marks the write with this id as acknowledged.
     */
    void ackUserWrite(long writeId);

    List getPendingWrites();

    DataEvent addEventRegistration(Path indexPath, EventRegistration eventRegistration);

    void listenWithCache(Path indexPath, final Node node, final EventRegistration listener);

    void applyServerMerge(Path path, CompoundWrite changedChildren);

    void removeEventRegistration(Path indexPath, EventRegistration eventRegistration);

}
