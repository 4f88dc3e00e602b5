/*
 * Gives each holder a reference to the single shared GaloisField instance.
 */
package app.galois;

public final class FieldHolder {
    public final GaloisField field = GaloisField.INSTANCE;
}
