// Replaces the native common core (micommon): plain-Java stand-in, own code.
package com.mapspeople.micommon;

import java.util.ArrayList;
import java.util.EnumSet;

/** A venue, building or category; all share one index space. */
public final class MIGroup {
    private final int index;
    private final ArrayList<String> aliases;
    private final ArrayList<MITextProperty> names;
    private final EnumSet<MILocationStatus> status;

    public MIGroup(int index, ArrayList<String> aliases, ArrayList<MITextProperty> names, EnumSet<MILocationStatus> status) {
        this.index = index;
        this.aliases = aliases;
        this.names = names;
        this.status = status;
    }

    public int getIndex() {
        return index;
    }

    public ArrayList<String> getAliases() {
        return aliases;
    }

    public ArrayList<MITextProperty> getNames() {
        return names;
    }

    public EnumSet<MILocationStatus> getStatus() {
        return status;
    }
}
