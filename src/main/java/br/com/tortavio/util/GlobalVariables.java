package br.com.tortavio.util;

/**
 * Mutable static state shared by the whole process; vendedor starts as the literal "Vendedor".
 */
public final class GlobalVariables {
    /*
     * Contem o nome do vendedor
     */
    public static String vendedor = "Vendedor";

}
