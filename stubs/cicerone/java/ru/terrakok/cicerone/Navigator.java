// Stand-in for Cicerone 3.x (ru.terrakok.cicerone, not served): applies navigation commands.
package ru.terrakok.cicerone;

import ru.terrakok.cicerone.commands.Command;

public interface Navigator {
    void applyCommands(Command[] commands);
}
