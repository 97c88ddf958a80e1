/*
 * Contract for option entries that expose an enable code and a type code.
 */
package by.pribevia.cctv.network.models;

public interface OptionsItem {
    String codeForEnable();
    String getTypeCode();
}
