// Stand-in for Cicerone 3.x (ru.terrakok.cicerone, not served).
package ru.terrakok.cicerone.commands;

public class Back implements Command {
}
