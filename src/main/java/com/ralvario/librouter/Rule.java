/*
 * Value that pairs a domain and a path with an optional activity class.
 */
package com.ralvario.librouter;

import java.util.Objects;

/**
 * A route: a domain and a path, and the activity that opens for them.
 */
public class Rule {

    private final String domain;
    private final String path;
    private final Class<?> target;

    public Rule(String domain, String path, Class<?> target) {
        this.domain = domain;
        this.path = path;
        this.target = target;
    }

    /**
     * The target is null here, but Router still finds the registered class because equality
     * ignores the target.
     */
    public Rule(String domain, String path) {
        this(domain, path, null);
    }

    public String getDomain() {
        return domain;
    }

    public String getPath() {
        return path;
    }

    public Class<?> getTarget() {
        return target;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Rule)) return false;
        Rule rule = (Rule) o;
        // The target is left out of both equals and hashCode, so two rules with the same domain
        // and path are one map key whatever their classes.
        return Objects.equals(domain, rule.domain) && Objects.equals(path, rule.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(domain, path);
    }

    @Override
    public String toString() {
        // Used in Router's log line; for example, domain "live" and path "room" print live/room.
        return domain + "/" + path;
    }
}
