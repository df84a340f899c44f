/*
 * Holds one traveller's totals; income is added to deposits, so deposits 50, income 10 and debits
 * 45 give getSaldo 15.
 */
package de.brasabex.kassenbuch.database;

class travellersBill {
	public String name;
	public double deposits;
	public double debits;
	
	public travellersBill (String name, double deposits, double debits, double income) {
		this.name = name;
		this.deposits = deposits + income;
		this.debits = debits;
	}
	
	public Double getSaldo () {
		return deposits - debits;
	}
}
