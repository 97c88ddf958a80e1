// Stand-in for Cicerone 3.x (ru.terrakok.cicerone, not served): a navigation command.
package ru.terrakok.cicerone.commands;

public interface Command {
}
