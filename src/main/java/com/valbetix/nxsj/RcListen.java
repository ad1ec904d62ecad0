/*
 * Callback interface through which screens send string messages and report a score.
 */
package com.valbetix.nxsj;

public interface RcListen
{
   public void notify(Object o,String messager);
   public void setScore(int score);

}
