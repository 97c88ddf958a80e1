/*
 * RxJava error consumer that silently discards every throwable it receives.
 */
package by.pribevia.cctv.ui.marks

import io.reactivex.functions.Consumer

internal object IgnoreErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        // errors are deliberately ignored
    }
}
