package com.jetbrains.flask.endpoints

import com.jetbrains.python.endpoints.PyDecoratorBasedEndpointsProvider

/**
 * The Flask routes of the project in the Endpoints list.
 */
class FlaskEndpointsProvider : PyDecoratorBasedEndpointsProvider(FlaskUrlEndpointSpecification)
