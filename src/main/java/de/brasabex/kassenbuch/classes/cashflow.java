package de.brasabex.kassenbuch.classes;

/**
 * What deposits, debits, incomes and purchases have in common: an amount in a currency with its
 * exchange rate, a description and a date, within a journey.
 */
public class cashflow {
    private Long journeyId;
    private Double amount;
    private String currency;
    /**
     * 1.0 until a rate is set, so an amount without one counts as in the leading currency.
     */
    private Double exrate = 1.0;
    private String discription;
    private String date;

    public Long getJourneyId() {
        return journeyId;
    }

    public void setJourneyId(Long journeyId) {
        this.journeyId = journeyId;
    }

    /**
     * null until an amount is set, as for a new purchase.
     */
    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public Double getExrate() {
        return exrate;
    }

    public void setExrate(Double exrate) {
        this.exrate = exrate;
    }

    public String getDiscription() {
        return discription;
    }

    public void setDiscription(String discription) {
        this.discription = discription;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
