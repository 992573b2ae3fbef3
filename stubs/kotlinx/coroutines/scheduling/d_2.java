// Stand-in for the coroutine runtime's default dispatcher, which the app only holds.
package kotlinx.coroutines.scheduling;

public final class d_2 {
}
