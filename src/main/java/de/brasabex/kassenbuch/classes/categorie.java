/*
 * Holds a category name, optionally with an amount and a percent, and passes inserts and deletes
 * to categorieDB by name.
 */
package de.brasabex.kassenbuch.classes;

import de.brasabex.kassenbuch.database.categorieDB;

public class categorie {


    private String name;
    private double amount;
    private double percent;

    public categorie() {
    }

    public categorie(String name, double amount, double percent) {
        this.name = name;
        this.amount = amount;
        this.percent = percent;
    }

    public categorie(String name) {
        this.name = name;
    }

    /**
     * Updates the in-memory name before the insert so the object matches the stored row; the
     * result is the insert's boolean.
     */
    public boolean save(String name) {
        this.name = name;
        categorieDB db = new categorieDB();
        return db.insertCategorie(name);
    }

    /**
     * Deletes by name, so the name must already be set by a constructor, setName or save before
     * this is called.
     */
    public boolean delete() {
        categorieDB db = new categorieDB();
        return db.deleteCategorie(this.name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getAmount() {
        return this.amount;
    }

    public double getPercent() {
        return this.percent;
    }
}
