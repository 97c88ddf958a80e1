// Stand-in for Cicerone 3.x (ru.terrakok.cicerone, not served): keeps the router's commands while
// no navigator is attached and applies them, in order, once one is.
package ru.terrakok.cicerone;

import java.util.ArrayDeque;
import java.util.Queue;

import ru.terrakok.cicerone.commands.Command;

public class NavigatorHolder {
    private Navigator navigator;
    private final Queue<Command[]> pending = new ArrayDeque<>();

    public void setNavigator(Navigator navigator) {
        this.navigator = navigator;
        while (!pending.isEmpty() && this.navigator != null) {
            this.navigator.applyCommands(pending.poll());
        }
    }

    public void removeNavigator() {
        navigator = null;
    }

    void execute(Command... commands) {
        if (navigator != null) navigator.applyCommands(commands);
        else pending.add(commands);
    }
}
