/*
 * Activity that adds nothing and inherits all behavior from CopraActivity.
 */
package com.zalnero.empire;

import com.zalnero.copra.CopraActivity;

public class EmpireActivity extends CopraActivity{
	
}
