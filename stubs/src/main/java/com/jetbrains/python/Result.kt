// Stand-in for the host Python plug-in's Result: a success value or an error.
package com.jetbrains.python

sealed class Result<out S, out E> {
  data class Success<S>(val result: S) : Result<S, Nothing>()
  data class Failure<E>(val error: E) : Result<Nothing, E>()

  fun <R> map(transform: (S) -> R): Result<R, E> = when (this) {
    is Success -> Success(transform(result))
    is Failure -> this
  }

  val successOrNull: S? get() = (this as? Success)?.result

  fun getOrElse(onFailure: (E) -> @UnsafeVariance S): S = when (this) {
    is Success -> result
    is Failure -> onFailure(error)
  }
}
