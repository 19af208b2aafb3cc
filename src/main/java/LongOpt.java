/**
 * Bundles a name, an argument mode (meant to be one of the three constants, though any int is
 * accepted), a StringBuffer flag and an int value; the constructor stores them unchecked and the
 * getters return them.
 */
public class LongOpt {
    public final static int NO_ARGUMENT       = 0;
    public final static int REQUIRED_ARGUMENT = 1;
    public final static int OPTIONAL_ARGUMENT = 2;

    protected String name;
    protected int has_arg;
    protected StringBuffer flag;
    protected int val;

public LongOpt(String name, int has_arg, StringBuffer flag, int val) 
    throws IllegalArgumentException {
	this.name  = name;
	this.has_arg = has_arg;
	this.flag  = flag;
	this.val   = val;
    }

public StringBuffer getFlag() {
	return flag;
    }

public int getHasArg() {
	return has_arg;
    }

public String getName() {
	return name;
    }

public int getVal() {
	return val;
    }
}
