// Stand-in for Cicerone 3.x (ru.terrakok.cicerone, not served): screens are named by string keys.
package ru.terrakok.cicerone;

import ru.terrakok.cicerone.commands.Back;
import ru.terrakok.cicerone.commands.BackTo;
import ru.terrakok.cicerone.commands.Forward;
import ru.terrakok.cicerone.commands.Replace;

public class Router {
    final NavigatorHolder holder = new NavigatorHolder();

    public void navigateTo(String screenKey) {
        navigateTo(screenKey, null);
    }

    public void navigateTo(String screenKey, Object data) {
        holder.execute(new Forward(screenKey, data));
    }

    public void newRootScreen(String screenKey) {
        newRootScreen(screenKey, null);
    }

    public void newRootScreen(String screenKey, Object data) {
        holder.execute(new BackTo(null), new Replace(screenKey, data));
    }

    /** Back to the screen with this key; a null key or one not in the chain goes back to the root. */
    public void backTo(String screenKey) {
        holder.execute(new BackTo(screenKey));
    }

    public void exit() {
        holder.execute(new Back());
    }
}
