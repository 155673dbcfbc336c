/*
 * Immutable holder of a long tag number with value-based equality.
 */
package com.telteria.client.core;

public class Tag {
    private final long tagNumber;

    public Tag(long tagNumber) {
        this.tagNumber = tagNumber;
    }

    public long getTagNumber() {
        return tagNumber;
    }

    @Override
    public String toString() {
        return "Tag{" +
                "tagNumber=" + tagNumber +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Tag tag = (Tag) o;

        return tagNumber == tag.tagNumber;

    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low ones; e.g. (1L << 32) | 5 hashes to 4.
        return (int) (tagNumber ^ (tagNumber >>> 32));
    }
}
