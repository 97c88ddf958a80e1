/*
 * Declares an empty public class with no fields or methods.
 */
package by.pribevia.cctv;

public class DataBindingInfo {}
