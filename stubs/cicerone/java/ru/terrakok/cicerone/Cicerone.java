// Stand-in for Cicerone 3.x (ru.terrakok.cicerone, not served): holds one router and the holder
// that hands its commands to the attached navigator.
package ru.terrakok.cicerone;

public class Cicerone<T extends Router> {
    private final T router;

    private Cicerone(T router) {
        this.router = router;
    }

    public static Cicerone<Router> create() {
        return new Cicerone<>(new Router());
    }

    public NavigatorHolder getNavigatorHolder() {
        return router.holder;
    }

    public T getRouter() {
        return router;
    }
}
