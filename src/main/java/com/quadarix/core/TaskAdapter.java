package com.quadarix.core;

class TaskAdapter extends nb.a_2
{
    /**
     * The DataSetRequest argument is ignored and only the superclass constructor runs.
     */
    TaskAdapter( DataSetRequest t )
    {
        super();
    }
}
