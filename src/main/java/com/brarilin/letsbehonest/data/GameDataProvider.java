/*
 * Gives other code the current game and the current user.
 */
package com.brarilin.letsbehonest.data;

public interface GameDataProvider
{
    Game getGame();
    User getCurrentUser();
}
