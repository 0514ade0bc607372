// Stand-in for the ReKotlin library (org.rekotlin), which no registry here serves: a small working
// Redux store with only the members this app calls.
package org.rekotlin

interface Action

interface StoreSubscriber<S> {
    fun newState(state: S)
}

class BlockSubscriber<S>(private val block: (S) -> Unit) : StoreSubscriber<S> {
    override fun newState(state: S) = block(state)
}

/** One step of a subscription chain: it hands each (old, new) pair of values on to the next. */
class Subscription<T> {
    private var next: ((T?, T) -> Unit)? = null

    internal fun newValues(old: T?, new: T) {
        next?.invoke(old, new)
    }

    fun <S> select(selector: (T) -> S): Subscription<S> = Subscription<S>().also { selected ->
        next = { old, new -> selected.newValues(old?.let(selector), selector(new)) }
    }

    fun skipRepeats(): Subscription<T> = Subscription<T>().also { filtered ->
        next = { old, new -> if (old != new) filtered.newValues(old, new) }
    }

    internal fun deliverTo(subscriber: StoreSubscriber<T>) {
        next = { _, new -> subscriber.newState(new) }
    }
}

class Store<State : Any>(private val reducer: (Action, State?) -> State, state: State) {
    var state: State = state
        private set

    private val subscriptions = mutableListOf<Subscription<State>>()

    fun <S> subscribe(subscriber: StoreSubscriber<S>, transform: (Subscription<State>) -> Subscription<S>) {
        val root = Subscription<State>()
        transform(root).deliverTo(subscriber)
        subscriptions.add(root)
        root.newValues(null, state)
    }

    fun dispatch(action: Action) {
        val old = state
        state = reducer(action, old)
        subscriptions.toList().forEach { it.newValues(old, state) }
    }
}
