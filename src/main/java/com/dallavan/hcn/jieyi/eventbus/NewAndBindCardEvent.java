package com.dallavan.hcn.jieyi.eventbus;

/**
 * Posted after a card was created or bound. It may carry the bound cards as a JSON string.
 */
public class NewAndBindCardEvent {
    private String cardListJson;

    public NewAndBindCardEvent() {
    }

    public NewAndBindCardEvent(String cardListJson) {
        this.cardListJson = cardListJson;
    }

    public String getCardListJson() {
        return cardListJson;
    }
}
