// Stand-in for Cicerone 3.x (ru.terrakok.cicerone, not served): runs the commands as fragment
// transactions in one container; each forward screen goes on the back stack under its key.
package ru.terrakok.cicerone.android;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.terrakok.cicerone.Navigator;
import ru.terrakok.cicerone.commands.Back;
import ru.terrakok.cicerone.commands.BackTo;
import ru.terrakok.cicerone.commands.Command;
import ru.terrakok.cicerone.commands.Forward;
import ru.terrakok.cicerone.commands.Replace;

public abstract class SupportFragmentNavigator implements Navigator {
    private final FragmentManager fragmentManager;
    private final int containerId;

    public SupportFragmentNavigator(FragmentManager fragmentManager, int containerId) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    @Override
    public void applyCommands(Command[] commands) {
        fragmentManager.executePendingTransactions();
        for (Command command : commands) applyCommand(command);
    }

    protected void applyCommand(Command command) {
        if (command instanceof Forward) {
            Forward forward = (Forward) command;
            show(command, forward.getScreenKey(), forward.getTransitionData(), true);
        } else if (command instanceof Back) {
            if (fragmentManager.getBackStackEntryCount() > 0) fragmentManager.popBackStackImmediate();
            else exit();
        } else if (command instanceof Replace) {
            Replace replace = (Replace) command;
            boolean inStack = fragmentManager.getBackStackEntryCount() > 0;
            if (inStack) fragmentManager.popBackStackImmediate();
            show(command, replace.getScreenKey(), replace.getTransitionData(), inStack);
        } else if (command instanceof BackTo) {
            String key = ((BackTo) command).getScreenKey();
            int found = -1;
            for (int i = 0; key != null && i < fragmentManager.getBackStackEntryCount(); i++) {
                if (key.equals(fragmentManager.getBackStackEntryAt(i).getName())) found = i;
            }
            if (found >= 0) {
                fragmentManager.popBackStackImmediate(key, 0);
            } else {
                fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
    }

    private void show(Command command, String screenKey, Object data, boolean addToBackStack) {
        // A null fragment from createFragment goes straight into the transaction here, unlike
        // Cicerone's navigator, which stops and reports the screen as unknown.
        Fragment fragment = createFragment(screenKey, data);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        setupFragmentTransactionAnimation(command, fragmentManager.findFragmentById(containerId), fragment, transaction);
        transaction.replace(containerId, fragment);
        if (addToBackStack) transaction.addToBackStack(screenKey);
        transaction.commit();
    }

    protected abstract Fragment createFragment(String screenKey, Object data);

    /**
     * applyCommand never calls this, because the stub has no system-message command; Cicerone's
     * navigator calls it for its SystemMessage command.
     */
    protected abstract void showSystemMessage(String message);

    protected abstract void exit();

    protected void setupFragmentTransactionAnimation(Command command, Fragment currentFragment,
                                                     Fragment nextFragment, FragmentTransaction fragmentTransaction) {
    }
}
