/*
 * Holds the graphs that Gson reads from the "graphs" key, and finds one by its id.
 */
package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

class GraphCollection {
    @SerializedName("graphs")
    private final GraphData[] graphs;

    /**
     * Returns the first graph whose id matches, ignoring case, or null when none does.
     */
    GraphData getGraphByName(String name){
        for(GraphData g : graphs){
            if(g.getGraphId().equalsIgnoreCase(name)){
                return g;
            }
        }
        return null;
    }

    GraphData[] getGraphs(){
        return graphs;
    }

    GraphCollection(GraphData[] graphs){
        this.graphs = graphs;
    }
}
