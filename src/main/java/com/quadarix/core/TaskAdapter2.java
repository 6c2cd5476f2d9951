package com.quadarix.core;

class TaskAdapter2 extends nb.a_2
{
    /**
     * The DataSetRequest argument is ignored and no state is kept.
     */
    TaskAdapter2(DataSetRequest dataSetRequest ) {}
}
