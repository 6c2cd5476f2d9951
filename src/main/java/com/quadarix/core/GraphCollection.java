package com.quadarix.core;

import hb.c_2;

class GraphCollection {
    @c_2("graphs")
    private final GraphData[] graphs;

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
