/*
 * Declares an empty class with no members or behavior.
 */
package dorneza.com.visorcatastro.views.adapters;

public class RecintoLAdapter {

}
