/*
 * Server-reported data for one deck: its id, whether it is free, whether the current user owns it,
 * and a name. All four are set once in the constructor, and DeckRegistry stores these keyed by id.
 */
package com.brarilin.letsbehonest.data;

public class DeckUserInfo
{
    private int id;
    private boolean free;
    private boolean ownedByMe;
    private String name;

    public DeckUserInfo(int id, boolean free, boolean ownedByMe, String name)
    {
        this.id = id;
        this.free = free;
        this.ownedByMe = ownedByMe;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public boolean isFree() {
        return free;
    }

    public boolean isOwnedByMe() {
        return ownedByMe;
    }

    public String getName() {
        return name;
    }
}
