/*
 * Control level codes: 0 none, 1 warning, 2 control.
 */
package gov.df.fap.service.gl.je;

public interface JournalActionConstants
{
  public static final int CTRL_LEVEL_NONE = 0;
  public static final int CTRL_LEVEL_WARN = 1;
  public static final int CTRL_LEVEL_CTRL = 2;
}
