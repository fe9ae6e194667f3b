package com.bradato.livesub.uicontrollers;

import com.bradato.livesub.player.Player;

/**
 * What the Player shows its captions on and reports its state to.
 */
public interface DisplayObserver {

    public String getDisplayedText();

    public void setDisplayedText(String text);

    public void playerStateChanged(Player.State state);
}
