package ir.calvitix.pezikato.models;

/**
 * Only used as the element type of SearchMap's (unused) health center list.
 */
public class HealthCenter {
}
