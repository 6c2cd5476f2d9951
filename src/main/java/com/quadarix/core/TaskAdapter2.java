/*
 * Gson type token for MPDataSet; the constructor ignores its argument.
 */
package com.quadarix.core;

class TaskAdapter2 extends com.google.gson.reflect.TypeToken<MPDataSet>
{
    TaskAdapter2(DataSetRequest dataSetRequest ) {}
}
