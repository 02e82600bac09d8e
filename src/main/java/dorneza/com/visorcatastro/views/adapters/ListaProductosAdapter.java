/*
 * Declares an empty adapter class with no fields or methods.
 */
package dorneza.com.visorcatastro.views.adapters;

public class ListaProductosAdapter {}
