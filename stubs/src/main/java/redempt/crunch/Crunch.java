package redempt.crunch;

import redempt.crunch.functional.EvaluationEnvironment;

/**
 * Stand-in for the Crunch expression library, which can't be had here: it hands the work on to
 * exp4j.
 */
public final class Crunch {
    private Crunch() {}

    public static CompiledExpression compileExpression(String expression, EvaluationEnvironment env) {
        return new CompiledExpression(expression, env);
    }
}
