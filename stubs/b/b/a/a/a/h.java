/* Part of the billing stand-in: the details of a purchase that the store made. */
package b.b.a.a.a;

public class h {
}
