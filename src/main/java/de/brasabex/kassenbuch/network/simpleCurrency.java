/*
 * Holds a currency code and its exchange rate as parsed from one feed item.
 */
package de.brasabex.kassenbuch.network;

class simpleCurrency {
	public String name;
	public Double exrate;

	public simpleCurrency() {
	}
}
