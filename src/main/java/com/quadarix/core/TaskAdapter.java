/*
 * Gson type token for MPDataSet; the constructor ignores its argument.
 */
package com.quadarix.core;

class TaskAdapter extends com.google.gson.reflect.TypeToken<MPDataSet>
{
    TaskAdapter( DataSetRequest t )
    {
        super();
    }
}
